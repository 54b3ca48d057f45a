/*
 * Text item for the ID field: while the shared defaultTextPending flag is false, which the form
 * sets after loading a saved login, its first activation or editing key clears the password field
 * and sets the flag, so this happens once.
 */
package unnamed;

final class IdTextField extends MultiTapTextItem
{
	private final SignInForm owner;

	IdTextField(SignInForm owner, String label, String text, int maxLength, byte inputType)
	{
		super(label, text, 32, (byte)(0x0 | 0x1));
		this.owner = owner;
	}

	public final void activate()
	{
		if (!SignInForm.defaultTextPending)
		{
			SignInForm.defaultTextPending = true;
			this.owner.passwordField.setText("");
		}
		super.activate();
	}

	public final void keyPressed(int key)
	{
		if (!SignInForm.defaultTextPending && (key > 32 || key == 8 || key == -8 || key == -7))
		{
			SignInForm.defaultTextPending = true;
			this.owner.passwordField.setText("");
		}
		super.keyPressed(key);
	}
}
