package com.selreno.hyt.wedate.bean;

import java.util.List;

/**
 * The server's answer to a file upload: the id of each stored file.
 */
public class UploadFileResult {
    private List<FilesBean> files;

    public List<FilesBean> getFiles() {
        return files;
    }

    public void setFiles(List<FilesBean> files) {
        this.files = files;
    }

    public static class FilesBean {
        private String fid;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }
    }
}
