package com.raltedor.retrofit2.transfer.progress2;

/**
 * Called once per progress step. The callers here treat a total of zero or less as an unknown
 * size.
 */
public interface ProgressListener {
    /**
     * @param progress  当前字节长度
     * @param total     总共字节长度
     * @param done      是否完成上传或下载
     */
    void onProgress(long progress, long total, boolean done);
}
