/**
 * Default-package subclass of org.fenlavo.wordfreak.wordfreak that passes its arguments to the
 * superclass constructor.
 */
public class wordfreak extends org.fenlavo.wordfreak.wordfreak
{
	public wordfreak(String[] args)
	{
		super(args);
	}
}
