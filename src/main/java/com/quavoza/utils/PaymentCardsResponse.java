/*
 * Holds the paymentCards list of a card response, with each element typed as GsonSuperClass.
 */
package com.quavoza.utils;

import java.util.List;

public class PaymentCardsResponse{
   
   public List<GsonSuperClass> paymentCards;
   
}
