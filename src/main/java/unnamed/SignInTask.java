/*
 * Performs the login on a worker thread and routes its outcome. After the login call it checks
 * cancelToken, builds the chat screen, checks the token again and shows the chat screen. Failures
 * are sorted by the last HTTP status and the exception message into a captcha form, an auth
 * refresh with a retry on a fresh thread, a short message on the owner form, or an alert that
 * returns to loginScreen.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.pki.CertificateException;

final class SignInTask implements Runnable
{
	private final SignInForm owner;
	/**
	 * Item of the progress view whose text is changed to show each stage.
	 */
	private final WrappedTextItem progressItem;
	private final SignInForm loginScreen;
	/**
	 * Set from the CaptchaData line of a 403 reply before the captcha form is shown.
	 */
	private String captchaData;
	String captchaUrl;

	SignInTask(SignInForm signInForm, WrappedTextItem messageItem, SignInForm loginScreen)
	{
		this.owner = signInForm;
		this.progressItem = messageItem;
		this.loginScreen = loginScreen;
		this.captchaData = null;
		this.captchaUrl = null;
	}

	public final void run()
	{
		try
		{
			// defaultTextPending is passed through unchanged; the form sets it false after loading
			// a saved login, and IdTextField sets it back to true once the password is cleared.
			YahooAuth.login(this.owner.yahooIdField.getText(), this.owner.passwordField.getText(), SignInForm.defaultTextPending);
			// Cancel may be pressed while login runs; if a chat screen already exists,
			// waitForLogin is called on it before returning.
			if (SignInForm.cancelToken.isFlag())
			{
				if (ChatScreen.instance != null)
				{
					this.progressItem.text = Localization.getText("cancelling");
					ChatScreen.instance.waitForLogin();
				}
				return;
			}
			else
			{
				this.progressItem.text = Localization.getText("signin_process");
				ChatScreen chatScreen = new ChatScreen(this.progressItem, this.owner.invisibleCheckBox.checked);
				// Checked again since cancel can be pressed while the chat screen is built.
				if (SignInForm.cancelToken.isFlag())
				{
					if (ChatScreen.instance != null)
					{
						this.progressItem.text = Localization.getText("cancelling");
						ChatScreen.instance.waitForLogin();
					}
					return;
				}
				else if (!SignInForm.cancelToken.isFlag())
				{
					if (ChatScreen.instance.session.groups.size == 0 || ChatScreen.instance.session.groups == null)
					{
						chatScreen.appendItem(new WrappedTextItem(Localization.getText("empty_buddy"), false));
					}
					Midlet.iDisplay.setCurrent(chatScreen);
					// Setting the flag false makes the next activation or edit of the ID field
					// clear the password field.
					SignInForm.defaultTextPending = false;
					ChatScreen.instance.isLoading = true;
				}
			}
		}
		catch (CertificateException certificateException)
		{
			Alert alert;
			(alert = new Alert(Localization.getText("error"))).setString(Localization.getText("certificate_error"));
			Midlet.iDisplay.setCurrent(alert, this.loginScreen);
		}
		catch (Exception ex)
		{
			// A failure after cancel is treated as the cancel itself, with no error shown.
			if (SignInForm.cancelToken.isFlag())
			{
				if (ChatScreen.instance != null)
				{
					this.progressItem.text = Localization.getText("cancelling");
					ChatScreen.instance.waitForLogin();
				}
				return;
			}
			if (YahooAuth.lastStatus == HttpConnection.HTTP_FORBIDDEN)
			{
				String message = ex.getMessage();
				String description;
				int index;
				// The description runs from after ErrorDescription= to the next newline, e.g.
				// "Error=InvalidCaptcha\nErrorDescription=Wrong text\n" gives "Wrong text".
				if ((index = message.indexOf("ErrorDescription=")) != -1)
				{
					index += 17;
					description = message.substring(index, message.indexOf('\n', index));
				}
				else
				{
					description = message;
				}
				// When the message starts with Error=, the code up to the first newline decides:
				// any code but CaptchaRequired or InvalidCaptcha gets an alert.
				if (message.indexOf("Error=") == 0)
				{
					String substring;
					if ((substring = message.substring(6, message.indexOf('\n'))).compareTo("CaptchaRequired") != 0 && substring.compareTo("InvalidCaptcha") != 0)
					{
						Alert alert = new Alert(Localization.getText("error"));
						alert.setString(new StringBuffer(Localization.format("error_cant_login", new Object[]
						{
								new StringBuffer().append(YahooAuth.lastStatus).append("").toString(), YahooAuth.escapeControlChars(description)
						})).toString());
						Midlet.iDisplay.setCurrent(alert, this.loginScreen);
					}
					else
					{
						int urlStart = message.indexOf("CaptchaUrl=");
						int dataStart = message.indexOf("CaptchaData=");
						// Both lines need a closing newline; adding 11 and 12 skips the key names
						// CaptchaUrl= and CaptchaData=.
						if (urlStart != -1 && dataStart != -1)
						{
							urlStart += 11;
							dataStart += 12;
							int urlEnd = message.indexOf('\n', urlStart);
							int dataEnd = message.indexOf('\n', dataStart);
							if (urlEnd != -1 && dataEnd != -1)
							{
								try
								{
									Image image = HttpFetcher.fetchImage(message.substring(urlStart, urlEnd));
									this.captchaData = message.substring(dataStart, dataEnd);
									Form form = new Form(null);
									if (description != null)
									{
										form.append(description + "\n");
									}
									form.append(image);
									TextField textField = new TextField(Localization.getText("capcha"), "", 60, TextField.ANY);
									form.append(textField);
									Command okCommand = new Command(Localization.getText("ok"), Command.OK, 1);
									Command cancelCommand = new Command(Localization.getText("cancel"), Command.CANCEL, 3);
									form.addCommand(okCommand);
									form.addCommand(cancelCommand);
									form.setCommandListener(new InputCommandListener(this, cancelCommand, okCommand, textField, this));
									Midlet.iDisplay.setCurrent(form);
									Midlet.iDisplay.setCurrentItem(textField);
									// Returning here leaves workerThread set; if fetching the
									// image or building the form throws, no alert is shown and the
									// method goes on to clear workerThread.
									return;
								}
								catch (Exception exception)
								{
									;
								}
							}
						}
					}
				}
				else
				{
					Alert alert = new Alert(Localization.getText("error"));
					alert.setString(Localization.format("error_cant_login", new Object[] { String.valueOf(YahooAuth.lastStatus), YahooAuth.escapeControlChars(description) }));
					Midlet.iDisplay.setCurrent(alert, this.loginScreen);
				}
			}
			else
			{
				String message;
				// An expired-cookie or expired-token reply refreshes authentication and reruns
				// this same task on a new thread stored in workerThread; if the refresh throws,
				// the session is cleared and the task reruns anyway.
				if ((message = ex.getMessage()) != null && message.indexOf("\"Invalid Cookies Error\"") != -1)
				{
					try
					{
						this.progressItem.text = Localization.getText("error_auth_exp");
						YahooAuth.refreshAuth();
						this.owner.workerThread = new Thread(this);
						this.owner.workerThread.start();
						return;
					}
					catch (Exception refreshError)
					{
						YahooAuth.clearSession();
						this.owner.workerThread = new Thread(this);
						this.owner.workerThread.start();
						return;
					}
				}
				else if (message != null && message.indexOf("\"token_expired\"") != -1)
				{
					try
					{
						YahooAuth.refreshAuth();
						this.owner.workerThread = new Thread(this);
						this.owner.workerThread.start();
						return;
					}
					catch (Exception refreshError)
					{
						YahooAuth.clearSession();
						this.owner.workerThread = new Thread(this);
						this.owner.workerThread.start();
						return;
					}
				}
				else if (ex.getMessage() != null && ex.getMessage().equalsIgnoreCase("HTTP-Version Mismatch"))
				{
					this.owner.showMessage(Localization.getText("no_internet"));
					return;
				}
				else if (YahooAuth.lastStatus == -1)
				{
					this.owner.showMessage(Localization.getText("no_internet_permission"));
					return;
				}
				else if (YahooAuth.lastStatus == HttpConnection.HTTP_OK)
				{
					this.owner.showMessage(Localization.getText("error_200"));
					return;
				}
				else
				{
					Alert alert;
					(alert = new Alert(Localization.getText("error"))).setString(new StringBuffer(Localization.format("error_cant_login", new Object[] {
							new StringBuffer().append(YahooAuth.lastStatus).append("").toString(), ex.getMessage()
					})).toString());
					Midlet.iDisplay.setCurrent(alert, this.loginScreen);
				}
			}
		}
		// Reached after success, the certificate alert, the error alerts and a failed captcha
		// setup; the returning paths leave workerThread as they set it.
		this.owner.workerThread = null;
	}

	/**
	 * Static accessor for the task's owner form.
	 */
	static SignInForm getOwner(SignInTask task)
	{
		return task.owner;
	}
}
