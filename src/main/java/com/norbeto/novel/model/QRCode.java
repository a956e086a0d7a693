/*
 * Plain holder for three public string fields, with no behavior.
 */
package com.norbeto.novel.model;

public class QRCode
{

    public String zxingcode_url;
    public String prePayId;
    public String imageBase64QRCode;

}
