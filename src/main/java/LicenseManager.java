/**
 * Declares an empty public class with only Java's implicit no-argument constructor.
 */
public class LicenseManager
{
}
