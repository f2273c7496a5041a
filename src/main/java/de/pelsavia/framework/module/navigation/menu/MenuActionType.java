package de.pelsavia.framework.module.navigation.menu;

/**
 * Art der Aktion eines Menüeintrags. Die Namen entsprechen exakt den Werten von
 * "navigation.&lt;menu&gt;.items.&lt;n&gt;.action.type" in der Konfiguration.
 */
public enum MenuActionType {
    /** Die URL wird im Hauptbrowser geladen. */
    WebView,
    /** Eine native Aktion (siehe NativeViewHandler). */
    NativeView,
    /** Eine "javascript:"-URL, die im Hauptbrowser ausgeführt wird. */
    WebViewJavascript
}
