/*
 * Serializable tree for a book's contents: a Volume holds a list of VolumeItem entries, and each
 * VolumeItem holds its own list of Chapter entries. Every leaf value, counts and numbers included,
 * is a String, so callers parse before comparing or doing arithmetic. Accessors store and return
 * list references without copying or null checks, so changes made through a returned list show in
 * the model.
 */
package com.norbeto.novel.model;

import java.io.Serializable;
import java.util.List;

public class Volume implements Serializable
{


    public  List<VolumeItem> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<VolumeItem> volumes) {
        this.volumes = volumes;
    }

    /**
     * Null until set, so callers must check it before iterating.
     */
    public List<VolumeItem> volumes;

    /**
     * Non-static inner class, so each VolumeItem is bound to an enclosing Volume, and serializing
     * it also writes that Volume.
     */
    public class VolumeItem implements Serializable
    {
        public String volumeId;
        public String volumeNumber;
        public String volumeType;
        public String volumeTitle;
        /**
         * Kept as text apart from chapters; nothing here keeps it equal to chapters.size().
         */
        public String chapterCount;
        public List<Chapter> chapters;

        public String getVolumeId() {
            return volumeId;
        }

        public void setVolumeId(String volumeId) {
            this.volumeId = volumeId;
        }

        public String getVolumeNumber() {
            return volumeNumber;
        }

        public void setVolumeNumber(String volumeNumber) {
            this.volumeNumber = volumeNumber;
        }

        public String getVolumeType() {
            return volumeType;
        }

        public void setVolumeType(String volumeType) {
            this.volumeType = volumeType;
        }

        public String getVolumeTitle() {
            return volumeTitle;
        }

        public void setVolumeTitle(String volumeTitle) {
            this.volumeTitle = volumeTitle;
        }

        public String getChapterCount() {
            return chapterCount;
        }

        public void setChapterCount(String chapterCount) {
            this.chapterCount = chapterCount;
        }

        public List<Chapter> getChapters() {
            return chapters;
        }

        public void setChapters(List<Chapter> chapters) {
            this.chapters = chapters;
        }

    }
    /**
     * A sibling inner class of Volume, not nested in VolumeItem, even though VolumeItem lists hold
     * Chapter objects; it is likewise bound to a Volume instance.
     */
    public class Chapter implements Serializable
    {
        public String chapterId;
        public String title;
        public String chapterNumber;
        /**
         * Kept as a string flag; no value is checked or converted here.
         */
        public String isCharge;
        public String updateDate;
        public String partNum;

        public String getChapterId() {
            return chapterId;
        }

        public void setChapterId(String chapterId) {
            this.chapterId = chapterId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getChapterNumber() {
            return chapterNumber;
        }

        public void setChapterNumber(String chapterNumber) {
            this.chapterNumber = chapterNumber;
        }

        public String getIsCharge() {
            return isCharge;
        }

        public void setIsCharge(String isCharge) {
            this.isCharge = isCharge;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public String getPartNum() {
            return partNum;
        }

        public void setPartNum(String partNum) {
            this.partNum = partNum;
        }
    }
}
