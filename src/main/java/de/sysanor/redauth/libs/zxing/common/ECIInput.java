package de.sysanor.redauth.libs.zxing.common;

/**
 * Interface to navigate a sequence of ECIs and bytes.
 *
 */
public interface ECIInput {

    /**
     * Returns the length of this input. The length is the number of {@code byte}s, {@code ECI}s and chars
     * in the sequence.
     *
     * @return the number of {@code byte}s, {@code ECI}s and chars in the sequence
     */
    int length();

    /**
     * Returns the {@code byte} value at the specified index. An index ranges from zero to {@code length() - 1}.
     * The first {@code byte} value of the sequence is at index zero, the next at index one, and so on, as for
     * array indexing.
     *
     * @param index the index of the {@code byte} value to be returned
     *
     * @return the specified {@code byte} value as character or the {@code ECI} if
     *    this value represents an {@link #isECI(int) ECI}
     *
     * @throws IndexOutOfBoundsException
     *     if the {@code index} argument is negative or not less than {@code length()}
     */
    char charAt(int index);

    /**
     * Returns a {@link CharSequence} that is a subsequence of this sequence.
     * The subsequence starts with the {@code byte} value at the specified index and
     * ends with the {@code byte} value at index {@code end - 1}. The length
     * (in {@code byte}s) of the
     * returned sequence is {@code end - start}, so if {@code start == end}
     * then an empty sequence is returned.
     *
     * @param start the start index, inclusive
     * @param end the end index, exclusive
     *
     * @return the specified subsequence
     *
     * @throws IndexOutOfBoundsException
     *     if {@code start} or {@code end} are negative,
     *     if {@code end} is greater than {@code length()},
     *     or if {@code start} is greater than {@code end}
     */
    CharSequence subSequence(int start, int end);

    /**
     * Determines if a value is an ECI
     *
     * @param index the index of the value
     *
     * @return true if the value at position {@code index} is an ECI
     *
     * @throws IndexOutOfBoundsException
     *     if the {@code index} argument is negative or not less than {@code length()}
     */
    boolean isECI(int index);

    /**
     * Returns the {@code ECI} value at the specified index. An index ranges from zero to {@code length() - 1}.
     * The first {@code byte} value of the sequence is at index zero, the next at index one, and so on, as for
     * array indexing.
     *
     * @param index the index of the {@code ECI} value
     * @return the {@code ECI} value at the specified index
     *    if this value represents a {@link #isECI(int) character}
     *
     * @throws NullPointerException
     *     it is called for an index with a value that
     *     returns {@code false} for {@code #isECI(index)}
     * @throws IndexOutOfBoundsException
     *     if the {@code index} argument is negative or not less than {@code length()}
     */
    int getECIValue(int index);


    /**
     * Determines if {@code n} characters are available starting at {@code index}
     *
     * @param index the start index
     * @param n the number of characters
     * @return if {@code n} characters are available from {@code index}
     */
    boolean haveNCharacters(int index, int n);

}
