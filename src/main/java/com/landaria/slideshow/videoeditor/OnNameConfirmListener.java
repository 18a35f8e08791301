/*
 * Callback that receives the trimmed file name SaveFileDialog accepts.
 */
package com.landaria.slideshow.videoeditor;

public interface OnNameConfirmListener {
    public void onNameConfirmed(String nameFile);
}
