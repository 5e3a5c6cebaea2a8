package app.irc.handler;

/**
 * The editor that owns a server or channel dialog (NetworkEditorActivity).
 */
public interface EditorHost {
}
