package app.ui.lists;

/**
 * Host of a NicknameAdapter (IdentityEditorActivity), told when the nickname ranks change.
 */
public interface NicknameListener {
}
