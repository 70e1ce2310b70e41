package app.menu;

/**
 * Parameter of BackgroundTask's option copy: the product options of kagr are copied onto the
 * master option set dbNew.
 */
public final class CashBookFragment
{
    public Long kagr;
    public Long dbNew;
}
