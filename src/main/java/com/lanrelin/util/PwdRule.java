package com.lanrelin.util;

import com.lanrelin.exception.validation.ValidExceptionBack;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Pattern;

public class PwdRule {


    private static final String patUpper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String patLower = "abcdefghijklmnopqrstuvwxyz";
    /** 패스워드 숫자 패턴 */
    private static final String patNumber = "0-9";
    private static final String patSpecial = "!@#$%\\^&*()\\-_=+";

    /** strPatt에 해당하는 패턴이 pwd에 일치하면 true 반환 */
    private static final boolean _hasMatch(String strPatt, String pwd){
        return Pattern.compile(strPatt).matcher(pwd).find();
    }

    /** 패턴별 포함 여부를 합산하여 반환 */
    private static final int _typeCount(String pwd){
        return ((_hasMatch("["+patUpper+"]", pwd)) ? 1 : 0)
             + ((_hasMatch("["+patLower+"]", pwd)) ? 1 : 0)
             + ((_hasMatch("["+patNumber+"]", pwd)) ? 1 : 0)
             + ((_hasMatch("["+patSpecial+"]", pwd)) ? 1 : 0);
    }

    /** 조건이 참이면 예외를 발생시킨다. */
    private static final void _throwWhen(boolean cond, String msg) throws ValidExceptionBack {
        if(cond) throw new ValidExceptionBack(msg);
    }

    /** 비밀번호가 비어있는 값인지 확인 */
    private static final void _checkPwEmpty(String pwd, String _name) throws ValidExceptionBack{
        _throwWhen(pwd.isEmpty(), StrUtil.getJosaForOf(_name) + " 입력해주세요.");
    }

    /** 비밀번호 문자구성 제약조건 확인 */
    private static final void _checkTypeCount(String pwd) throws ValidExceptionBack{
        _throwWhen(_typeCount(pwd) < 2, "비밀번호 문자 구성 제약조건을 확인해주세요.");
    }

    /** 비밀번호 문자열 길이 확인 */
    private static final void _checkPwLength(String pwd) throws ValidExceptionBack{
        int length = pwd.length();
        int types = _typeCount(pwd);

        boolean isShort = (types==2 && length<10)
                        || (types>=3 && length<8);

        _throwWhen(isShort, "비밀번호 최소길이 제약조건을 확인해주세요.");
    }

    /** 허용된 문자만 포함되었는지 확인 */
    private static final void _checkPwLetterAllowed(String newPwd) throws ValidExceptionBack{
        String patStr = String.format("[^%s%s%s%s]", patUpper, patLower, patNumber, patSpecial);
        _throwWhen(_hasMatch(patStr, newPwd)
                  ,"영어 대소문자, 숫자, 특수기호만 허용됩니다.");
    }

    /** 비밀번호 동일문자 반복 사용 금지 체크 */
    private static final void _checkLettersInARow(String pwd) throws ValidExceptionBack {
        String patStr = "(.)\\1{3,}";
        _throwWhen(_hasMatch(patStr, pwd), "동일한 문자나 숫자를 4회 이상 반복해서 사용될 수 없습니다.");
    }

    /** 아이디와 4자 이상 겹치는 비밀번호 수립을 제한한다. */
    private static final void _checkPartialId(String id, String pwd) throws ValidExceptionBack{
        int size = id.length() - 4;

        for(int i = 0; i <= size; i++)
            _throwWhen(pwd.contains(id.substring(i, i+4)),
                "아이디와 4자 이상 겹치는 비밀번호는 사용할 수 없습니다."
                );
    }

    /** 새 비밀번호가 기존 비밀번호와 일치함을 예외처리한다. */
    private static final void _checkPwEqualToBefore(String orgPwd, String newPwd) throws ValidExceptionBack {
        _throwWhen(orgPwd.equals(newPwd), "신규 비밀번호가 기존 비밀번호와 동일합니다.");
    }

    /** 새 비밀번호 확인 간 일치여부를 예외처리한다. */
    private static final void _checkPwConfirmValue(String newPwd, String newPwdConfirm) throws ValidExceptionBack {
        _throwWhen(!newPwd.equals(newPwdConfirm), "신규 비밀번호와 재확인값이 일치하지 않습니다.");
    }

    /** 비밀번호 정책 검증 */
    private static final void _defaultRuleCheck(String id, String newPwd) throws ValidExceptionBack {
        _checkTypeCount(newPwd);
        _checkPwLength(newPwd);
        _checkPwLetterAllowed(newPwd);
        _checkLettersInARow(newPwd);
        _checkPartialId(id, newPwd);
    }

    /** 비밀번호를 변경시 기록된 규약을 검증한다. */
    public static void changPWRuleCheck(String id, String orgPwd, String newPwd, String newPwdConfirm) throws ValidExceptionBack {
        _checkPwEmpty(orgPwd, "기존 비밀번호");
        _checkPwEmpty(newPwd, "신규 비밀번호");
        _checkPwEmpty(newPwdConfirm, "비밀번호 재확인값");
        _checkPwEqualToBefore(orgPwd, newPwd);
        _checkPwConfirmValue(newPwd, newPwdConfirm);
        _defaultRuleCheck(id, newPwd);
    }

    /** 신규 사용자의 비밀번호를 설정시 기록된 규약 검증한다. */
    public static void newUserPWRuleCheck(String id, String newPwd, String newPwdConfirm) throws ValidExceptionBack {
        _checkPwEmpty(newPwd, "신규 비밀번호");
        _checkPwEmpty(newPwdConfirm, "비밀번호 재확인값");
        _checkPwConfirmValue(newPwd, newPwdConfirm);
        _defaultRuleCheck(id, newPwd);
    }

    /** 비밀번호 정책을 통과하는 임시 비밀번호를 생성한다. */
    public static String newTmpPwd(String id) {
        char[][] alphanumerics = {patUpper.toCharArray()
                                ,patLower.toCharArray()
                                ,"0123456789".toCharArray()
                                ,"!@#$%^&*()-_=+".toCharArray()};

        int leng = alphanumerics.length; //문자 종류 배열의 길이
        int range = 10;//최대 배열 크기 (자릿수)
        char[] newPwd = new char[range];
        String newPwdStr = null;//새 비밀번호 문자열 저장할 변수

        Random random = new SecureRandom();//랜덤출력 객체

        while(true) {
            //임시 비밀번호 문자 생성
            for(int i=0; i<range; i++){

                // 앞 자리에는 종류별로 1글자씩 넣는다.
                int idx = (i<leng) ? i
                        : random.nextInt(leng);

                char[] type = alphanumerics[idx];
                newPwd[i] = type[random.nextInt(type.length)];
            }

            //문자 순서 섞기
            for(int i = 0; i<range; i++) {
                int x = random.nextInt(range);
                int y = random.nextInt(range);

                if(x!=y){
                    newPwd[x] ^= newPwd[y];
                    newPwd[y] ^= newPwd[x];
                    newPwd[x] ^= newPwd[y];
                }
            }

            //문자열로 치환하고 비밀번호 정책에 위배되지 않는지 검증
            try {
                newPwdStr = new String(newPwd);
                _defaultRuleCheck(id, newPwdStr);
                break;
            }catch(Exception e) {
                continue;
            }
        }
        return newPwdStr;
    }

}
