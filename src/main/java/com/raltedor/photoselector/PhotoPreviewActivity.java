/*
 * Shows a swipeable preview of a list of image paths, held in a fragment declared in the layout,
 * and hands the possibly shortened list back as the activity result. The config comes from
 * defaults, then intent extras, then saved state. It drives the toolbar and decides whether a
 * delete button appears. Deleting edits the fragment's list in place and offers an undo snackbar,
 * and a long press on a remote image offers to save it to the gallery. Scrolling keeps the title
 * counter current, and both the back key and the toolbar's back button end by setting RESULT_OK
 * with the remaining paths.
 */
package com.raltedor.photoselector;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.raltedor.photoselector.config.PhotoPreviewConfig;
import com.raltedor.photoselector.fragment.ImagePreviewFragment;
import com.raltedor.photoselector.listener.OnImageLongClickListener;
import com.raltedor.photoselector.util.MediaUtils;
import com.raltedor.photoselector.widget.CommonToolbar;

public class PhotoPreviewActivity extends AppCompatActivity {
    private CommonToolbar toolbar;
    private ImagePreviewFragment previewFragment;
    private PhotoPreviewConfig previewConfig;

    /**
     * Saves the config under the key onCreate reads, so it survives recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("preview_config", previewConfig);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selector_activity_photo_pager);
        // The default config applies only when there are no extras. Extras, and then saved state,
        // each replace it whole, so a missing key there yields null rather than the default.
        previewConfig = PhotoPreviewConfig.ofDefaultConfig();

        if (getIntent().getExtras() != null) {
            previewConfig = (PhotoPreviewConfig) getIntent().getExtras().getSerializable("preview_config");
        }
        if (savedInstanceState != null) {
            previewConfig = (PhotoPreviewConfig) savedInstanceState.getSerializable("preview_config");
        }

        // The fragment is declared in the layout, so after setContentView it is found by id rather
        // than created here.
        if (previewFragment == null) {
            previewFragment = (ImagePreviewFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.photoPagerFragment);
        }

        // Loads the image list and the page to show first.
        previewFragment.updateData(previewConfig.getSelectedImages(), previewConfig.getShowPositionPhoto());

        previewFragment.getAdapter().setOnImageLongClickListener(new OnImageLongClickListener() {
            @Override
            public boolean onImageLongClick(int position, ImageView imageView, String path) {
                // Only paths starting with http offer saving. Returning true consumes the long
                // press, and returning false lets it pass for local files.
                if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
                    saveImage(imageView);
                    return true;
                }
                return false;
            }
        });

        toolbar = findViewById(R.id.commonToolbar);
        // Zero means unset. A literal title string is applied after a title resource and so wins.
        if (previewConfig.getToolBarBackImageResourceId() != 0) {
            toolbar.setLeftImageResource(previewConfig.getToolBarBackImageResourceId());
        }
        if (previewConfig.getToolBarTitleText() != 0) {
            toolbar.setTitleContent(previewConfig.getToolBarTitleText());
        }
        if (!TextUtils.isEmpty(previewConfig.getToolBarTitleTextContent())) {
            toolbar.setTitleContent(previewConfig.getToolBarTitleTextContent());
        }
        if (previewConfig.getToolBarTitleTextColor() != 0) {
            toolbar.setTitleColor(previewConfig.getToolBarTitleTextColor());
        }
        if (previewConfig.getToolBarTitleTextSize() != 0) {
            toolbar.setTitleSize(previewConfig.getToolBarTitleTextSize());
        }
        if (previewConfig.getToolBarRightImageResourceId() != 0) {
            toolbar.setRightImageResource(previewConfig.getToolBarRightImageResourceId());
        }

        if (toolbar != null) {
            // With delete enabled, the delete icon replaces any right image set from the config
            // just above; otherwise the right button is hidden.
            if (previewConfig.isShowDeleteButton()) {
                toolbar.setRightImageResource(R.drawable.selector_delete);
            } else {
                toolbar.setRightImageButtonVisible(false);
            }
            // The back arrow returns the current list as the result instead of just finishing.
            toolbar.setLeftImageButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnSelectedPhotos();
                }
            });
        }
        findViewById(R.id.rightImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Position and path are captured before removal, so undo can reinsert the same
                // path at the same index.
                final int position = previewFragment.getCurrentPosition();
                final String path = previewFragment.getSelectedImages().get(position);
                if (previewFragment.getView() != null) {
                    final Snackbar snackbar = Snackbar.make(previewFragment.getView(),
                            R.string.selector_deleted_a_photo, Snackbar.LENGTH_LONG);
                    // Deleting the last image asks for confirmation first, then removes it and
                    // goes back, which returns an empty list. The snackbar is built but never
                    // shown in this case.
                    if (previewFragment.getSelectedImages().size() <= 1) {
                        new AlertDialog.Builder(v.getContext())
                                .setTitle(R.string.selector_confirm_to_delete)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        previewFragment.getSelectedImages().remove(position);
                                        if (previewFragment.getViewPager().getAdapter() != null) {
                                            previewFragment.getViewPager().getAdapter().notifyDataSetChanged();
                                        }
                                        onBackPressed();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        // With more than one image, deletion is immediate and the snackbar offers
                        // undo. For example, deleting index 1 of 3 leaves 2 images.
                        snackbar.show();
                        previewFragment.getSelectedImages().remove(position);
                        if (previewFragment.getViewPager().getAdapter() != null) {
                            previewFragment.getViewPager().getAdapter().notifyDataSetChanged();
                        }
                    }
                    // Undo reinserts the path at its old index, for example back at 1 in a list of
                    // 2, or appends it when the list has emptied. It then refreshes the pager and
                    // scrolls to the restored page.
                    snackbar.setAction(R.string.selector_undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (previewFragment.getSelectedImages().size() > 0) {
                                previewFragment.getSelectedImages().add(position, path);
                            } else {
                                previewFragment.getSelectedImages().add(path);
                            }
                            previewFragment.getViewPager().getAdapter().notifyDataSetChanged();
                            previewFragment.getViewPager().setCurrentItem(position, true);
                        }
                    });
                }
            }
        });

        // The title refreshes on every scroll callback, so the counter follows the visible page
        // while swiping.
        previewFragment.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateTitle();
            }
        });
    }

    /**
     * Sets the result with the remaining paths before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        returnSelectedPhotos();
        super.onBackPressed();
    }

    /**
     * Asks for confirmation, then enables the ImageView's drawing cache so getDrawingCache returns
     * the displayed bitmap, and passes that bitmap to MediaUtils to store in the gallery.
     */
    private void saveImage(final ImageView imageView) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.selector_save_image)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        imageView.setDrawingCacheEnabled(true);     // 设置imageView能够获取Bitmap
                        Bitmap bitmap = imageView.getDrawingCache();
                        MediaUtils.saveImageToGallery(imageView.getContext(), bitmap);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns the fragment's current list, after any deletions, as the selected_photos extra with
     * RESULT_OK, and closes the activity.
     */
    private void returnSelectedPhotos() {
        Intent intent = new Intent();
        intent.putExtra("selected_photos", previewFragment.getSelectedImages());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Formats the title from a one-based page index and the list size. For example, the first of 3
     * images gives the format arguments 1 and 3.
     */
    public void updateTitle() {
        toolbar.setTitleContent(getString(R.string.selector_image_index,
                previewFragment.getViewPager().getCurrentItem() + 1,
                previewFragment.getSelectedImages().size()));
    }
}
