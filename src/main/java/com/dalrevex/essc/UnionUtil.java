/*
 * Static helpers that check whether a string is all ASCII digits, check whether a yyyyMMdd integer
 * is a real calendar date, format today's date in that same layout, left-pad integers with zeros
 * to widths 2 to 4, and draw random ints. Each method is independent and keeps no state.
 */
package com.dalrevex.essc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class UnionUtil {

    /**
     * 判断是否为数字
     */
    public static boolean isNum(String str){
        // Null or empty input is rejected before the scan, so "" never counts as a number.
        if(str==null|| "".equals(str)){
            return false;
        }
        boolean flag=true;

        char[] chars=str.toCharArray();

        // Any character outside '0'..'9' (a sign, point or space) clears the flag, and nothing
        // sets it back, e.g. "12a" gives false.
        for(int i=0;i<chars.length;i++){
            if(chars[i]<'0'||chars[i]>'9'){
                flag=false;
            }
        }

        return flag;
    }

    /**
     * 判断日期是否正确
     * @param t 日期 形似20030101
     */
    public static boolean isTime(int t){
        boolean flag =true;
        // t is read as yyyyMMdd; the year only decides whether February has 29 days, e.g. 20030230
        // gives month 2 and day 30, which fails.
        int year = t / 10000;
        // Month is the middle two digits, e.g. 20240229 gives year 2024, month 2, date 29.
        int month = (t % 10000) / 100;
        int date = t % 100;

        // A month outside 1..12 matches none of the day branches below, so its day is never
        // checked.
        if(1>month||month>12){
            flag=false;
        }

        // Month 2 accepts days 1 to 28, or 29 in a leap year, months 4, 6, 9 and 11 accept 1 to 30,
        // and the rest accept 1 to 31.
        if(month == 2){
            // Gregorian leap rule: 2000 is a leap year, 1900 is not, so 19000229 fails and
            // 20000229 passes.
            boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
            if (date < 1 || date > (leap ? 29 : 28)){
                flag=false;
            }
        }else{
            if(month==4||month==6||month==9||month==11){
                if (date < 1 || date > 30){
                    flag=false;
                }
            }else{
                if(month==1||month==3||month==5||month==7||month==8||month==10||month==12){
                    if (date < 1 || date > 31){
                        flag=false;
                    }
                }
            }
        }

        return flag;
    }

    public static String nowTime(){
        // Uses the current system time in the default time zone, in the same yyyyMMdd layout
        // isTime reads.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
        return df.format(new Date());// new Date()为获取当前系统时间
    }

    /** 
     * 整数转换成制定位数的字符串
     */  
    public static String numToString(int number , int size){  
        String resultStrs = "";  
        // Sizes 2, 3 and 4 pad with leading zeros up to that width; a number already that long or
        // longer, or any other size, is returned unpadded, e.g. (7,3) gives "007" and (12345,4)
        // gives "12345".
        if(size == 4){
            if(Integer.toString(number).length() == 1)  
                resultStrs = "000" + number;
            else if(Integer.toString(number).length() == 2)  
                resultStrs = "00" + number;  
            else if(Integer.toString(number).length() == 3)  
                resultStrs = "0" + number;  
            else if(Integer.toString(number).length() == 4)  
                resultStrs = "" + number;  
            else resultStrs = "" + number;  
        }else if(size ==3){
            if(Integer.toString(number).length() == 1)  
                resultStrs = "00" + number;  
            else if(Integer.toString(number).length() == 2)  
                resultStrs = "0" + number;  
            else if(Integer.toString(number).length() == 3)  
                resultStrs = "" + number;  
            else resultStrs = "" + number;  
        }else if(size ==2){
            if(Integer.toString(number).length() == 1)  
                resultStrs = "0" + number;  
            else if(Integer.toString(number).length() == 2)  
                resultStrs = "" + number;  
            else resultStrs = "" + number;  
        }else{
            resultStrs = "" + number;  
        }  
        return resultStrs;  
    } 

    /** 
     * 生成随机数
     */  
    public static int randomNum(int maxNum){  
        // A negative bound returns -1; otherwise the result lies from 0 to maxNum-1, drawn from a
        // new Random on each call.
        if(maxNum<0) return -1;
        Random random = new Random();
        return random.nextInt(maxNum);
    }
}
