/*
 * A text field that calls startSearch on its SearchForm after every text change, so the search
 * results follow the typed input.
 */
package unnamed;

final class ConfirmItem extends MultiTapTextItem {
    private final SearchForm searchForm;

    ConfirmItem(SearchForm searchForm, String label, String text, int maxLength, byte mode) {
        super(label, text, 30, (byte)1);
        this.searchForm = searchForm;
    }

    public final void onTextChanged() {
        this.searchForm.startSearch();
    }
}
