package imaging

import android.content.Context
import android.net.Uri

object PickerUtils {
    // One asset a Uri: its uri string and its MIME type. An item that is not a Uri throws ClassCastException.
    fun buildResponse(uris: List<*>?, options: Any?, context: Context?): Map<String, Any?> {
        // Null uris throw at once; a null context throws only once an item is mapped. An empty
        // list gives empty assets.
        val assets = uris!!.map {
            val uri = it as Uri
            // The type is null when the resolver knows none.
            mapOf("uri" to uri.toString(), "type" to context!!.contentResolver.getType(uri))
        }
        return mapOf("assets" to assets)
    }

    /**
     * Null code or message stay as entries with null values.
     */
    fun buildError(code: String?, message: String?) = mapOf("errorCode" to code, "errorMessage" to message)
}
