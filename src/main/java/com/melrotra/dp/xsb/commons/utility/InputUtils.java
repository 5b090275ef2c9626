package com.melrotra.dp.xsb.commons.utility;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Objects;

/**
 * Contains a collection of utilities for validating method arguments.
 * 
 */
public class InputUtils
{
    /**
     * Checks that an integer is positive.
     * 
     * @param value
     *            argument to validate
     * @param message
     *            message (if empty string, <code>IllegalArgumentException</code> will be thrown without a message)
     * @return validated argument
     * @exception IllegalArgumentException
     *                if argument is less than <code>1</code>
     */
    public static int requirePositive(int value, String message)
    {
        if (value < 1)
        {
            throw new IllegalArgumentException(message);
        }

        return value;
    }

    /**
     * Checks that an integer is positive.
     * 
     * @param value
     *            argument to validate
     * @return validated argument
     * @exception IllegalArgumentException
     *                if argument is less than <code>1</code>
     */
    public static int requirePositive(int value)
    {
        return requirePositive(value, "Value cannot be less than 1."); //$NON-NLS-N$
    }

    /**
     * Checks that a long is positive.
     * 
     * @param value
     *            argument to validate
     * @param message
     *            message (if empty string, <code>IllegalArgumentException</code> will be thrown without a message)
     * @return validated argument
     * @exception IllegalArgumentException
     *                if argument is less than <code>1</code>
     */
    public static long requirePositive(long value, String message)
    {
        if (value < 1)
        {
            throw new IllegalArgumentException(message);
        }

        return value;
    }

    /**
     * Checks that a long is positive.
     * 
     * @param value
     *            argument to validate
     * @return validated argument
     * @exception IllegalArgumentException
     *                if argument is less than <code>1</code>
     */
    public static long requirePositive(long value)
    {
        return requirePositive(value, "Value cannot be less than 1."); //$NON-NLS-N$
    }

    /**
     * Checks that a <code>String</code> is non-null and does not contain only whitespace.
     * 
     * @param value
     *            argument to validate
     * @param nullMessage
     *            message (if empty string, <code>NullPointerException</code> will be thrown without a message)
     * @param blankMessage
     *            message (if empty string, <code>IllegalArgumentException</code> will be thrown without a message)
     * @return validated argument
     * @exception NullPointerException
     *                if argument is null
     * @exception IllegalArgumentException
     *                if argument contains only whitespace
     */
    public static String requireNonBlank(String value, String nullMessage, String blankMessage)
    {
        Objects.requireNonNull(value, nullMessage);

        if (value.trim().isEmpty())
        {
            throw new IllegalArgumentException(blankMessage);
        }

        return value;
    }

    /**
     * Checks that a <code>String</code> is non-null and does not contain only whitespace.
     * 
     * @param value
     *            argument to validate
     * @param message
     *            message used if <code>NullPointerException</code> or <code>IllegalArgumentException</code> is thrown
     *            (if empty string, an exception will be thrown without a message)
     * @return validated argument
     * @exception NullPointerException
     *                if argument is null
     * @exception IllegalArgumentException
     *                if argument contains only whitespace
     */
    public static String requireNonBlank(String value, String message)
    {
        return requireNonBlank(value, message, message);
    }

    public static String requireNonBlank(String value)
    {
        return requireNonBlank(value, "Value cannot be null.", "Value cannot be blank."); //$NON-NLS-N$ //$NON-NLS-N$
    }

    /**
     * Verifies that a collection is non-null and contains non-null elements.
     * 
     * @param collection
     *            the collection to validate
     * @return validated collection
     * @exception NullPointerException
     *                if any elements in collection are null
     */
    public static <T, C extends Collection<T>> C requireContainsNonNull(C collection)
    {
        Objects.requireNonNull(collection, "Collection cannot be null."); //$NON-NLS-N$

        for (T element : collection)
        {
            Objects.requireNonNull(element, "Elements of collection cannot be null."); //$NON-NLS-N$
        }

        return collection;
    }

    /**
     * Verifies that a <code>String</code> is a valid path.
     * 
     * @param path
     *            the <code>String</code> to validate
     * @return validated path
     * @exception NullPointerException
     *                if path is null
     * @exception InvalidPathException
     *                if path is invalid
     */
    public static Path requireValidPath(String path)
    {
        Objects.requireNonNull(path, "Path cannot be null."); //$NON-NLS-N$

        return Paths.get(path);
    }
}
