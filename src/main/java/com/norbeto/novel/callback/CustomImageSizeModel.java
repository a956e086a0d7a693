package com.norbeto.novel.callback;

/**
 * The interface to customize the image size that will be requested from server
 */
public interface CustomImageSizeModel {
    
    /**
     * This method will be called by the module that loads image, inorder to 
     * get the customized image url to request from server.
     */
    String requestCustomSizeUrl(int targetWidth, int targetHeight);
}
