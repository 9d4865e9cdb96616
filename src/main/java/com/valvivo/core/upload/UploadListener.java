/*
 * Callbacks reporting upload start, percent progress, error messages and result URLs.
 */
package com.valvivo.core.upload;

public interface UploadListener {

    void onUploadBegin();

    void onUploadProgress(int progress);

    void onUploadFailure(String error);

    void onUploadSuccess(String url);
}
