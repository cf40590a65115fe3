package com.zaltatro.shortvideoapp.widget;

public class SVFrescoImageView {
}
