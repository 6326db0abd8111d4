package listener;

/**
 * The row callbacks of the show/hide folder lists under the name the visible-folder screen uses;
 * the adapter takes it as a {@link FolderActionListener}.
 */
public interface FolderSelectListener extends FolderActionListener {
}
