// Stand-in for the OEWA measurement SDK: the survey part (the app only holds a field of this type).
package de.spring.mobile.survey;

public class SpringMobileSurvey {
}
