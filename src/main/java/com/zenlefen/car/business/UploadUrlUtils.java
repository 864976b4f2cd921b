package com.zenlefen.car.business;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.zenlefen.car.base.BaseApplication;
import com.zenlefen.car.model.UploadModel;

import java.util.ArrayList;

public class UploadUrlUtils {

    /**
     * type picks the list: 111 the first, 222 the second, 333 the third, 444 the fourth. Any other
     * type returns an empty list. Callers must pass at least as many lists as that position.
     */
    @SafeVarargs
    public static ArrayList<String> getPhotoUrlsByType(int type, ArrayList<UploadModel>... args) {
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<UploadModel> data = new ArrayList<>();
        switch (type) {
            case 111:
                data.addAll(args[0]);
                break;
            case 222:
                data.addAll(args[1]);
                break;
            case 333:
                data.addAll(args[2]);
                break;
            case 444:
                data.addAll(args[3]);
                break;
        }
        // URLs keep the order of the chosen list.
        for (int i = 0; i < data.size(); i++) {
            urls.add(data.get(i).getPhotoUrl());
        }
        return urls;
    }

    public static ArrayList<String> getQiniuUrls(ArrayList<UploadModel> data) {
        ArrayList<String> urls = new ArrayList<>();
        // One URL per model, in input order; an empty list gives an empty result.
        for (int i = 0; i < data.size(); i++) {
            urls.add(data.get(i).getQiniuUrl());
        }
        return urls;
    }

    private static Configuration uploadConfig;
    private static String uploadHost;

    /**
     * The one upload configuration that every UploadManager uses: uploads go to the zone of the
     * server setting (BaseApplication.serverUrl()), rebuilt when that setting changes.
     */
    public static synchronized Configuration uploadConfig() {
        String host = BaseApplication.serverUrl().replaceFirst("^https?://", "").replaceAll("/+$", "");
        if (uploadConfig == null || !host.equals(uploadHost)) {
            uploadHost = host;
            uploadConfig = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{host}))
                    .useHttps(BaseApplication.serverUrl().startsWith("https"))
                    // one form upload per file: the server takes no resumable (chunked) uploads
                    .putThreshhold(64 * 1024 * 1024)
                    .build();
        }
        return uploadConfig;
    }

    /** The public address of an uploaded key: the server setting's "files/" followed by the key. */
    public static String fileUrl(String key) {
        return BaseApplication.serverUrl() + "files/" + key;
    }
}
