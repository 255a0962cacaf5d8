/*
 * Empty marker interface with no members; DeleteToken implements it, so statement operation tokens
 * can be recognised by type.
 */
package kd.ai.chatbi.utils.sql.parse.operator;

public interface Oper {
}
