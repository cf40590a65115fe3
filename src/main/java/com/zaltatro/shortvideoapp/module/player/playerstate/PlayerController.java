package com.zaltatro.shortvideoapp.module.player.playerstate;

public class PlayerController {
}
