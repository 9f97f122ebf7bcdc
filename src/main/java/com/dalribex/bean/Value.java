/*
 * Holds one price option that is a single value, a min/max/step range or a set of number strings,
 * and turns it into display text or a list of floats. getType maps the raw type string to
 * ValueType, and getRangeValue and getValues both branch on it. The set branch of both goes
 * through getRangeList, which parses and sorts set once into sets and reuses that list while it is
 * non-empty. getValues likewise fills values once and then returns the same list, so later changes
 * to value, min, max, step or set do not refresh either list.
 */
package com.dalribex.bean;

import com.dalribex.annotaion.ClassType;
import com.dalribex.base.BaseBean;
import com.dalribex.enums.ValueType;
import com.dalribex.utils.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Value extends BaseBean{
	private String value;
	@ClassType(Float.class)
	private ArrayList<Float> values;
	/**
	 * 类型，single、range、set
	 */
	private String type;
	
	private String max;
	private String min;
	private String step;
	@ClassType(String.class)
	private ArrayList<String> set;
	@ClassType(Float.class)
	private ArrayList<Float> sets;
	
	public ArrayList<String> getSet() {
		return set;
	}
	public void setSet(ArrayList<String> set) {
		this.set = set;
	}
	
	public ValueType getType() {
		// Only the exact names single, range and set, compared case-sensitively, select those
		// types; any other string maps to ValueType.other.
		return type.equals(ValueType.single.name())?ValueType.single:type.equals(ValueType.range.name())?ValueType.range:type.equals(ValueType.set.name())?ValueType.set:ValueType.other;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRangeValue(){
		String storeText;
		if (this.type.equals(ValueType.single.name())){
			storeText = "￥"+DataUtils.formatMoney(this.value);
		}else if (this.type.equals(ValueType.range.name())){
			storeText = "￥"+DataUtils.formatMoney(this.min)+"~"+DataUtils.formatMoney(this.max);
		}else if (this.type.equals(ValueType.set.name())){
			List<Float> sets = getRangeList();
			// After sorting, the first and last entries are the lowest and highest, e.g. set
			// ["30","10","20"] yields 10 and 30 for formatMoney.
			storeText = "￥"+DataUtils.formatMoney(""+String.valueOf(sets.get(0)))+"~"+DataUtils.formatMoney(""+String.valueOf(sets.get(sets.size()-1)));
		}else {
			storeText = "？？？";
		}
		return storeText;
	}
	/**
	 * 获取区间
	 * @return
	 */
	private ArrayList<Float> getRangeList(){
		if (this.sets==null||this.sets.size()<=0){
			this.sets = new ArrayList<Float>();
			for (int i = 0;i<this.set.size();i++){
				this.sets.add(Float.parseFloat(this.set.get(i)));
			}
			Collections.sort(this.sets);
		}
		return this.sets;
	}
	
	public Float getValue() {
		return Float.parseFloat(value);
	}
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * 获取所有的可选数字
	 * @return
	 */
	public ArrayList<Float> getValues() {
		if (values==null||values.size()<=0){
			values = new ArrayList<Float>();
			switch (getType()) {
			case single:
				values.add(Float.parseFloat(value));
				break;
			case range:
				float minValue = Float.parseFloat(min);
				float maxValue = Float.parseFloat(max);
				float stepValue = Float.parseFloat(step);
				float startValue;
				// Collects min, min+step and so on while not above max, e.g. min 10, max 25, step
				// 10 collects 10 and 20.
				for (startValue = minValue;startValue<=maxValue;startValue += stepValue){
					values.add(startValue);
				}
				// Appends max when the stepping stopped short of it, as with 25 in the example
				// above, and also when min is above max so the loop added nothing.
				if(values.isEmpty()||values.get(values.size()-1)<maxValue){
					values.add(maxValue);
				}
				break;
			case set:
				values = getRangeList();
				break;
			default:
				break;
			}
		}
		return values;
	}
}
