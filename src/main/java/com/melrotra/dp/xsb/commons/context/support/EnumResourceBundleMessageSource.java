package com.melrotra.dp.xsb.commons.context.support;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;

import java.util.Locale;

import org.springframework.context.support.ResourceBundleMessageSource;

/**
 *
 * Implementation of a resource bundle message source that settles Enum
 * messages and resolves them to properties that exist in a resource bundle of
 * the same name as the enum class.
 *
 * This can be used with Spring.
 *
 * This makes the limitation that all messages are part of the same bundle.
 */
public class EnumResourceBundleMessageSource extends
ResourceBundleMessageSource implements EnumMessageSource
{
    /**
     * Our suffix. If {@code null} then not used.
     */
    private String suffix;

    /**
     * @param clazz
     *            clazz to determine basename by
     * @param suffix
     *            the suffix to append to the basename.
     * @return a basename.
     */
    protected static String determineBasename(Class<?> clazz, String suffix)
    {
        // A null class has no name to derive a basename from, so it is rejected up front.
        if (clazz==null)
            throw new IllegalArgumentException();

        String bundleName = clazz.getCanonicalName();
        StringBuilder bundleNameBuilder = new StringBuilder(bundleName);

        // Lower-case the first character of the class's simple name.
        String name = clazz.getSimpleName();
        // lastIndexOf picks the trailing simple name, so an earlier segment with the same text is
        // left alone, e.g. pkg.Bar.Bar becomes pkg.Bar.bar.
        int charIndex = bundleName.lastIndexOf(name);
        char ch = bundleName.charAt(charIndex);
        ch = Character.toLowerCase(ch);
        bundleNameBuilder.setCharAt(charIndex, ch);

        // The suffix is joined with a hyphen: com.example.FooBar with suffix "errors" gives
        // "com.example.fooBar-errors".
        if (suffix != null)
        {
            bundleNameBuilder.append('-');
            bundleNameBuilder.append(suffix);
        }
        return bundleNameBuilder.toString();
    }

    /**
     * @param clazz
     *            the class to determine basename from
     * @return a basename
     */
    protected static String determineBasename(Class<?> clazz)
    {
        return determineBasename(clazz, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage(Locale locale, Enum<?> code)
    {
        // The key is only the constant's name, so same-named constants of different enums share
        // one message; a name no bundle holds falls back as the message source is set to (the code).
        return super.getMessage(code.name(), null, locale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage(Locale locale, Class<?> clazz)
    {
        // The key is the binary name, e.g. "com.example.Outer$Inner" for a nested class, not the
        // canonical name used for basenames.
        return resolveCodeWithoutArguments(clazz.getName(), locale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage(Locale locale, Enum<?> code,
            Object... args)
    {
        // Enum arguments are resolved to messages first, changing the caller's args array in
        // place.
        performEnumSubstitutions(locale, args);
        return super.getMessage(code.name(), args, locale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage(Locale locale, Class<?> clazz,
            Object... args)
    {
        performEnumSubstitutions(locale, args);
        return super.getMessage(clazz.getName(), args, locale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage(Locale locale, String code, Object... args)
    {
        performEnumSubstitutions(locale, args);
        return super.getMessage(code, args, locale);
    }

    /**
     * Performs any required Enum substitutions.
     *
     * @param locale
     *            the issued {@link Locale} if applicable.
     * @param args
     *            the arguments to perform substitution for.
     */
    private void performEnumSubstitutions(Locale locale, Object... args)
    {
        if (args != null)
        {
            for (int i = 0; i < args.length; i++)
            {
                if ((args[i] != null) && (args[i] instanceof Enum))
                {
                    // Each enum argument is replaced by its own message, resolved by its name with
                    // no arguments; a missing key makes Spring throw NoSuchMessageException.
                    args[i] = super.getMessage(((Enum<?>) args[i]).name(),
                            null, locale);
                }
            }
        }
    }

    /**
     * Sets the basename derived from the given class.
     * <p>
     * Note that this overrides the basename set by any specified basenames.
     * </p>
     */
    public void setBasename(Class<?> clazz)
    {
        // This replaces every previously set basename with the single derived one.
        setBasenames(clazz);
    }

    /**
     * Sets the basenames derived from the given classes.
     * Note that the current suffix is applied to all classes.
     */
    public void setBasenames(Class<?>... clazzes)
    {
        // The suffix is read now, so setBasenamesuffix must be called before this; later suffix
        // changes do not re-derive basenames.
        String[] basenames = new String[clazzes.length];
        for (int i = 0; i < clazzes.length; i++)
            basenames[i] = determineBasename(clazzes[i], suffix);
        setBasenames(basenames);
    }

    /**
     * @param suffix
     *            the suffix to append to the basename.
     */
    public void setBasenamesuffix(String suffix)
    {
        // Only basenames derived after this call use the new suffix.
        this.suffix = suffix;
    }
}
