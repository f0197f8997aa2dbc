/*
 * Declares an Android Fragment subclass that adds no members of its own.
 */
package com.ym419.android.sale.ui

import androidx.fragment.app.Fragment

class MyVideoDrawFragment : Fragment() {

}
