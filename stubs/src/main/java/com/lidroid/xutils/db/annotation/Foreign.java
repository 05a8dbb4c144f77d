/* A small replacement of xUtils 2's database part (com.lidroid.xutils): a field holding another bean. Column
 * "column" stores the linked bean's value of its column "foreign" (its _id), and loading the row
 * loads the linked bean back. */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Foreign {
	String column();

	String foreign();
}
