// Stand-in for AppUpdate's DownloadService (pers.loren.appupdate): holds the FileProvider authority used to install the download.
package pers.loren.appupdate;

public class DownloadService {
    public static String AUTHORITY;
}
