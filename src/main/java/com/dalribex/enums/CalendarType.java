/*
 * Lists occasion kinds for calendar entries; the block comment numbers them 0 to 8 in declaration
 * order, so those numbers equal ordinal().
 */
package com.dalribex.enums;

public enum CalendarType {
	birthday,//生日
	graduation,//毕业纪念日
	employed,//工作纪念日
	wedingCeremonyDay,//结婚纪念日
	marriageAnniversary,//结婚周年
	houseMoving,//乔迁之喜 
	birthOfBaby,//宝宝出生
	childBirthday,//宝宝生日
	enterSchool;//开学纪念日
	
	/*
	0	生日
	1	毕业纪念日
	2	工作纪念日
	3	结婚纪念日
	4	结婚周年
	5	乔迁纪念日
	6	宝宝出生
	7	宝宝周岁
	8	开学纪念日
	 */
}
