/*
 * Describes one provider reaction: its display text, a character limit and raw type text that
 * getReactionType turns into the enum.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiProviderReaction
{
    public String displayText;
    public int maxCharacterLimit;
    public String reactionType;

    /**
     * Null or unmatched reactionType text yields null, never an exception.
     */
    public DsApiEnums.ProviderReactionTypeEnum getReactionType()
    {
        DsApiEnums.ProviderReactionTypeEnum value = null;
        try
        {
            // The text must equal a constant name exactly, letter case included.
            value = DsApiEnums.ProviderReactionTypeEnum.valueOf(this.reactionType);
        }
        catch(Exception e)
        {
        }
        return value;
    }
}
