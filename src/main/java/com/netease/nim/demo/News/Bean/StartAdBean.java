/*
 * Start-screen ad settings: release time, display time, skip flag, a setup flag, one image url per
 * screen size, and a link.
 */
package com.netease.nim.demo.News.Bean;

public class StartAdBean {

    public long releaseDate;
    public int displayTime;
    public int canSkip;
    public boolean setup;
    public String android480x800;
    public String android1080x1920;
    public String android1440x2560;
    public String hyperlink;
}
