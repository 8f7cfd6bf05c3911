package keyboard;

public interface KeyboardListener {
    /**
     * key is the pressed key's label: a letter, or "\u232B" for delete.
     */
    public void onKeyPressed(String key);
}
