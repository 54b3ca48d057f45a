package unnamed;

/**
 * The password field of the sign-in form. The first edit after a remembered sign-in clears the
 * placeholder text, as IdTextField does for the id.
 */
final class InputBoxImpl extends MultiTapTextItem
{
	InputBoxImpl(SignInForm owner, String label, String text, int maxLength, byte inputType)
	{
		super(label, text, maxLength, inputType);
	}

	public final void activate()
	{
		this.clearPlaceholder();
		super.activate();
	}

	public final void keyPressed(int n)
	{
		if (n > 32 || n == 8 || n == -8 || n == -7)
		{
			this.clearPlaceholder();
		}
		super.keyPressed(n);
	}

	private void clearPlaceholder()
	{
		if (!SignInForm.defaultTextPending)
		{
			SignInForm.defaultTextPending = true;
			this.setText("");
		}
	}
}
