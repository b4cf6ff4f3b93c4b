// Stand-in for the Flutter engine's messenger: keeps each channel's handler by the channel's name,
// and plays the app's Dart side through invokeMethod.
package io.flutter.plugin.common

/**
 * Flutter's BinaryMessenger is an interface passing ByteBuffer messages; this class holds method
 * handlers directly.
 */
class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler?>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        handlers[channel] = handler
    }

    /** Delivers [method] on [channel] as Dart would; returns every reply, in order (none when no handler is set). */
    fun invokeMethod(channel: String, method: String): List<String> {
        val replies = mutableListOf<String>()
        handlers[channel]?.onMethodCall(MethodCall(method), object : MethodChannel.Result {
            override fun success(result: Any?) {
                replies += "success($result)"
            }

            override fun notImplemented() {
                replies += "notImplemented"
            }
        })
        return replies
    }
}
