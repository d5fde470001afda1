package com.evromex.util;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Represents pairing of a value and a 3-letter currency.  The currency enables
 * the toString method to express a dollar amount in a nation-appropriate
 * currency format, due to the help of NumberFormat#getCurrencyInstance().
 *
 * The class attribute kCURRENCY_DEFAULT contains the global default currency.
 * Instances with no explicit currency set always use this default.
 */
public class GvCurrencyValue extends Number {

   /**
    * Every constructor sets this currency. getCurrency also falls back to it when the currency has
    * been set to null.
    */
   public static final Currency kCURRENCY_DEFAULT = Currency.getInstance(Locale.US);

   protected Currency currency;
   protected Float value;


   public GvCurrencyValue() {
      this(0);
   }


   public GvCurrencyValue(String value) {
      this();
      // When the text starts with the default currency's symbol in the default locale, as toString
      // gives it, the symbol and the locale's grouping separators are removed. The rest must parse
      // as a float, or new Float throws NumberFormatException.
      if (value.startsWith(kCURRENCY_DEFAULT.getSymbol())) {
         value = value.substring(kCURRENCY_DEFAULT.getSymbol().length()).trim()
            .replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), "");
      }
      // A null string has already failed with NullPointerException at startsWith.
      setValue(new Float(value));
   }

   public GvCurrencyValue(float value) {
      this(new Float(value));
   }

   public GvCurrencyValue(Float value) {
      super();
      setValue(value);
      // All constructors end here, so currency is never left unset after construction.
      setCurrency(kCURRENCY_DEFAULT);
   }


   /* (non-Javadoc)
    * @see java.lang.Number#doubleValue()
    */
   public double doubleValue() {
      // setValue accepts null, after which this, the other number conversions and toString throw
      // NullPointerException.
      return(value.doubleValue());
   }


   /* (non-Javadoc)
    * @see java.lang.Number#floatValue()
    */
   public float floatValue() {
      return(value.floatValue());
   }

   /**
    * @return the currency
    */
   public Currency getCurrency() {

      if (currency == null) {
         currency = kCURRENCY_DEFAULT;
      }
      return currency;
   }

   /**
    * @return the value
    */
   public Float getValue() {
      return value;
   }

   /* (non-Javadoc)
    * @see java.lang.Number#intValue()
    */
   public int intValue() {
      return(value.intValue());
   }


   /* (non-Javadoc)
    * @see java.lang.Number#longValue()
    */
   public long longValue() {
      return(value.longValue());
   }


   /**
    * @param currency the currency to set
    */
   public void setCurrency(Currency currency) {
      this.currency = currency;
   }

   /**
    * @param value the value to set
    */
   public void setValue(Float value) {
      this.value = value;
   }


   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   public String toString() {
      // The pattern comes from the default locale; only the currency is replaced. For example,
      // 12.5 in USD under a US locale gives "$12.50".
      NumberFormat format = NumberFormat.getCurrencyInstance();
      format.setCurrency(getCurrency());
      String s = format.format(doubleValue());
      return(s);
   }

}
