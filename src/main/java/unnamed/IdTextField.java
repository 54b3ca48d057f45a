package unnamed;

final class IdTextField extends MultiTapTextItem
{
	private final SignInForm owner;

	IdTextField(SignInForm signInForm, String string, String string1, int n, byte b)
	{
		super(string, string1, 32, (byte)(0x0 | 0x1));
		this.owner = signInForm;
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

	public final void keyPressed(int n)
	{
		if (!SignInForm.defaultTextPending && (n > 32 || n == 8 || n == -8 || n == -7))
		{
			SignInForm.defaultTextPending = true;
			this.owner.passwordField.setText("");
		}
		super.keyPressed(n);
	}
}
