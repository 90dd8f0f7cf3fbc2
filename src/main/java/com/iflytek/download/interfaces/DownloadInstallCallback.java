/*
 * Receives the URL, type and file name of a file to install.
 */
package com.iflytek.download.interfaces;

public interface DownloadInstallCallback
{
    public void install(String url, int type, String filename);
}
