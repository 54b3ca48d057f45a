/*
 * A choice item built from a label and options that also keeps a form, three text fields and
 * another choice item. Only the form is used by the code here.
 */
package unnamed;

final class ListRefresher extends ChoiceItem {

    private final ItemCanvas form;
    private final MultiTapTextItem field;
    private final MultiTapTextItem secondField;
    private final ChoiceItem list;
    private final MultiTapTextItem thirdField;

    ListRefresher(ChatScreen owner, String label, String[] items, ItemCanvas form, MultiTapTextItem field, MultiTapTextItem secondField, ChoiceItem list, MultiTapTextItem thirdField)
    {
        super(label, items);
        this.form= form;
        this.field= field;
        this.secondField= secondField;
        this.list= list;
        this.thirdField= thirdField;
    }

    /* Drops the form's second item while the form holds five items */
    public final void removeSecondItem()
    {
        // Acting only at exactly five items means a second call, with four left, does nothing.
        // After a removal, refresh is called.
        if (form.getItemCount() == 5) {
            form.removeItem(1);
            refresh();
        }
    }

}
