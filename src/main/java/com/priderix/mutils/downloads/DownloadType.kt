/*
 * Names a download's source; history stores the constant's name as type.
 */
package com.priderix.mutils.downloads

enum class DownloadType {
    INSTA
}
