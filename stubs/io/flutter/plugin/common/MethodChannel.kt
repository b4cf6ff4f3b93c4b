// Stand-in for the Flutter engine's method channel: a named channel on a messenger, and its call.
package io.flutter.plugin.common

class MethodCall(val method: String)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    /**
     * Lacks error(), which Flutter's MethodChannel.Result also declares.
     */
    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMethodCallHandler(name, handler)
}
