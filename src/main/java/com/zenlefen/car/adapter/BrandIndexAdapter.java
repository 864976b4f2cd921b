/*
 * Turns a list of BrandsEntity records into an index-grouped RecyclerView using the indexablerv
 * IndexableAdapter. Title holders show a group heading and content holders show a brand name with
 * its logo. Each holder is inflated once with the shared inflater and then rebound whenever it is
 * reused, so every bind call sets all the view state it relies on. Header styling branches on one
 * fixed title string: that title is centred on white, and every other title is left aligned on the
 * background colour.
 */
package com.zenlefen.car.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltedor.image.ImageLoader;
import com.raltedor.utils.screen.DensityUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.model.BrandsEntity;

import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * Letter-indexed brand list. onCreateTitleViewHolder builds the index header holders and onCreateContentViewHolder builds the brand row
 * holders.
 */
public class BrandIndexAdapter extends IndexableAdapter<BrandsEntity> {

  /**
   * Created once from the constructor's context and reused for every holder inflation in both
   * create methods.
   */
  private LayoutInflater inflater;
  /**
   * Kept only to resolve the title text colour resource in onBindTitleViewHolder.
   */
  private Context context;

  public BrandIndexAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_letters, parent, false);
    return new LetterViewHolder(view);
  }

  @Override
  public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_brand, parent, false);
    return new BrandViewHolder(view);
  }

  @Override
  public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
    LetterViewHolder letterVH = (LetterViewHolder) holder;
    letterVH.indexView.setTextColor(context.getResources().getColor(R.color.color79));
    // The dp values are converted to pixels on every bind using the item view's context, so on a
    // screen density of 2.0 the 4 dp vertical padding becomes 8 px and the 16 dp side padding
    // becomes 32 px.
    int verticalPadding = DensityUtils.dp2px(holder.itemView.getContext(), 4.0F);
    int sidePadding = DensityUtils.dp2px(holder.itemView.getContext(), 16.0F);

    // Padding, background and gravity are set in both branches because title holders are recycled.
    // A holder that showed the special centred white title must be restyled when it is reused for
    // a plain letter heading.
    if (indexTitle.equals("热门品牌")) {
      letterVH.indexView.setPadding(0, verticalPadding, 0, verticalPadding);
      letterVH.indexView.setBackgroundResource(R.color.white);
      letterVH.indexView.setGravity(Gravity.CENTER);
    } else {
      letterVH.indexView.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
      letterVH.indexView.setBackgroundResource(R.color.bgcolor);
      letterVH.indexView.setGravity(Gravity.LEFT);
    }
    letterVH.indexView.setText(indexTitle);
  }

  @Override
  public void onBindContentViewHolder(RecyclerView.ViewHolder holder, BrandsEntity entity) {
    BrandViewHolder brandVH = (BrandViewHolder) holder;
      brandVH.nameView.setText(entity.getName());

      // Every comma is removed from the icon value before loading, so "a,b," becomes "ab". The
      // nodata drawable shows while the image loads and again if loading fails.
      ImageLoader.getInstance()
              .load(entity.getIcon().replace(",",""))
              .into(brandVH.logoView)
              .placeholder(R.drawable.nodata)
              .error(R.drawable.nodata)
              .show();
  }

  /**
   * Holds the single index TextView; onCreateTitleViewHolder creates it and onBindTitleViewHolder
   * casts back to it.
   */
  private class LetterViewHolder extends RecyclerView.ViewHolder {
    TextView indexView;

    LetterViewHolder(View itemView) {
      super(itemView);
      indexView = itemView.findViewById(R.id.tv_index);
    }
  }

  /**
   * Holds the brand name and logo views that onBindContentViewHolder fills for each entity.
   */
  private class BrandViewHolder extends RecyclerView.ViewHolder {
    TextView nameView;
    ImageView logoView;

    BrandViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.tv_name);
      logoView = itemView.findViewById(R.id.logoImg);
    }
  }


}
