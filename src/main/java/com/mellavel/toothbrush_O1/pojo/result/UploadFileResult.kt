/*
 * Result wrapper returning an uploaded file's id and name.
 */
package com.mellavel.toothbrush_O1.pojo.result

class UploadFileResult : BaseResult() {
    var data: FileItem? = null

    class FileItem {
        var fileId: String? = ""
        var fileName: String? = ""
    }
}
