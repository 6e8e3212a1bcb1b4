/*
 * Two integer codes marking a cached file as stored on the SD card or in system storage.
 */
package com.telriza.room.qfkt.util.constants;

import java.io.Serializable;

/**
 * 保存各个静态常量
 * 
 */
public class Constants implements Serializable {
    public static final int CACHE_DIR_SD = 10;//文件位于sd卡

    public static final int CACHE_DIR_SYSTEM = 20;//文件位于系统文件中
	
}
