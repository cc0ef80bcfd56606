/*
 * Receives the position and action string that ApiClient.handleClick forwards.
 */
package app.quotes.callback;

public interface CategoryClickListener {
    void onClick(int position, String action);
}
