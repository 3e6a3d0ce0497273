/*
 * Abstract Serializable base so products can be passed between screens.
 */
package com.elveza.android.finance.bean.product;

import java.io.Serializable;

/**
 * 产品的基类，可在界面间传递
 */
public abstract class ProductInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
