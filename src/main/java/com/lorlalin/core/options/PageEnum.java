/*
 * Page kinds passed as addFragment's pageType argument.
 */
package com.lorlalin.core.options;

public class PageEnum {
    public enum PageType {
        Size,
        Option,
        SpecialInstruction,
        MembershipCode
    }
}
