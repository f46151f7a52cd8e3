package com.mivorio.dev445830.app465981;

/**
 * Told when a photo of an index screen is tapped.
 */
public interface ItemClickListener {
    /**
     * Opens the detail screen for this adapter position (-1 while the layout changes).
     */
    void openPhotoDetail(int position);
}
