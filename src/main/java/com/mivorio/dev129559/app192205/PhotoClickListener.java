/*
 * A one-method callback that carries only the tapped photo's position.
 */
package com.mivorio.dev129559.app192205;

/**
 * Told when the photo at a gallery position is tapped.
 */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
