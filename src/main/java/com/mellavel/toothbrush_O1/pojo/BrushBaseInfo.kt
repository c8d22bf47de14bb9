package com.mellavel.toothbrush_O1.pojo

//音量 0 1 2 （静音 小 大）
//开机音乐 0默认无音乐 1背景音乐 2 无声 3 跳跃 4心跳 5 枉凝眉 6 恭喜 乐趣
class BrushBaseInfo {
    /**
     * Fields start at -1 or false until they are assigned.
     */
    var vMode = -1
     var bootMusicType = -1
    var bootMusicEnable = false
    var habituallyHands = -1
    var themeType = -1
    var defBrushlength = 0
    var volid = false
}
