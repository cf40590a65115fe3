package com.zaltatro.video.route.module.shortvideo;

/**
 * The short-video module's downloads, registered as "IDownloader".
 */
public interface IDownloader {

    /** A loader for the songs of beat templates. */
    ShortVideoBeatLoader createBeatLoader();
}
