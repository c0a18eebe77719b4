package com.quasarel.ebc.attachmentUpload

/**
 * Singleton factory to provide the instance of [IFileInfoProvider].
 */
object FileInfoProviderFactory {
    /**
     * Mutable. Presenters built after a reassignment receive the new provider through their
     * default argument.
     */
    var fileInfoProvider: IFileInfoProvider = FileInfoProvider()
}
