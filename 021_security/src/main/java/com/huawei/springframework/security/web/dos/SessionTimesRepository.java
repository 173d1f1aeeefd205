package com.huawei.springframework.security.web.dos;

import java.util.Date;
import java.util.Stack;

import javax.servlet.http.HttpSession;

/**
 * SessionTimesRepository.
 * 
 */
public interface SessionTimesRepository
{
    
    /**
     * addTimesToSession.
     * 
     * @param session A reference of HttpSession from user request.
     * @param times A stack of Date which will be added to the session.
     */
    public void addTimesToSession(HttpSession session, Stack<Date> times);
    
    /**
     * getTimesFromSession.
     * 
     * @param  session A reference of HttpSession from user request.
     * @return A stack of Date that is get from the session.
     */
    public Stack<Date> getTimesFromSession(HttpSession session);
}
