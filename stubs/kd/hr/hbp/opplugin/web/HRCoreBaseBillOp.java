/*
 * Library stand-in: the library's bill operation plug-in base; it adds nothing to the host's.
 */
package kd.hr.hbp.opplugin.web;

public abstract class HRCoreBaseBillOp extends HRDataBaseOp {
}
