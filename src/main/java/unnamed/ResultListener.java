package unnamed;

/**
 * Implementers receive a result with its progress; accepts filters by token.
 */
public interface ResultListener
{
		void handleResult(Progress progress, Object arg);
		
		boolean accepts(Token token);
}
