package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

public interface ListContract {
}
